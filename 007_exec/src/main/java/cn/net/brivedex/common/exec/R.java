package cn.net.brivedex.common.exec;

public class R {
	
	private int waitFor;
	private String inputStr;
	private String errorStr;
	private int exitValue = -1;
	private String exceptionStr;

	public R() {
		
	}

	public R(int waitFor, String inputStr, String errorStr) {
		super();
		this.waitFor = waitFor;
		this.inputStr = inputStr;
		this.errorStr = errorStr;
	}
	
	public R(String inputStr, String errorStr, int exitValue) {
		super();
		this.inputStr = inputStr;
		this.errorStr = errorStr;
		this.exitValue = exitValue;
	}
	public R(int waitFor, String inputStr, String errorStr, int exitValue) {
		super();
		this.waitFor = waitFor;
		this.inputStr = inputStr;
		this.errorStr = errorStr;
		this.exitValue = exitValue;
	}
	public int getWaitFor() {
		return waitFor;
	}
	public void setWaitFor(int waitFor) {
		this.waitFor = waitFor;
	}
	public String getInputStr() {
		return inputStr;
	}
	public void setInputStr(String inputStr) {
		this.inputStr = inputStr;
	}
	public String getErrorStr() {
		return errorStr;
	}
	public void setErrorStr(String errorStr) {
		this.errorStr = errorStr;
	}

	public int getExitValue() {
		return exitValue;
	}

	public void setExitValue(int exitValue) {
		this.exitValue = exitValue;
	}
	public boolean isSuccess() {
		return exitValue==0?true:false;
	}

	public String getExceptionStr() {
		return exceptionStr;
	}

	public void setExceptionStr(String exceptionStr) {
		this.exceptionStr = exceptionStr;
	}
	/**
	 * 获取错误信息
	 * @return
	 */
	public String errMsg() {
		String msg ="";
		if( exceptionStr!=null && exceptionStr.trim().length()>0 ) {
			msg=exceptionStr;
		}
		if( errorStr!=null && errorStr.trim().length()>0 ) {
			msg=errorStr;
		}
		return msg;
	}
	/**
	 * 获取正确信息
	 * @return
	 */
	public String inputMsg() {
		String msg ="";
		if( inputStr!=null && inputStr.trim().length()>0 ) {
			msg=inputStr;
		}
		return msg;
	}
}
