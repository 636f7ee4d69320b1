/*
 * Defines six fixed send styles: GET and POST variants plus UPLOAD.
 */
package cn.net.brivedex.common.send;

public enum SendWay {
	GET,GET_FILE,
	POST,POST_FORM,POST_FILE,
	UPLOAD;	
}
