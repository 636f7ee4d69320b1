package cn.net.brivedex.common.cert;

/**
 * 证书主体（X500Name）的字段
 */
public class CertOption {

	// Country Name ：两字母表示的国家代码
	private String c;
	// State or Province Name ：州或者省的名字
	private String s;
	// Locality Name ：城市或者区域的名字
	private String l;
	// Organization Name ：组织的名字
	private String o;
	// Organizational Unit Name ：组织单位
	private String ou;
	// Common Name ：主机名/域名
	private String cn;
	// Given Name ：名
	private String g;
	// 描述
	private String description;

	public String getC() {
		return c;
	}

	public CertOption setC(String c) {
		this.c = c;
		return this;
	}

	public String getS() {
		return s;
	}

	public CertOption setS(String s) {
		this.s = s;
		return this;
	}

	public String getL() {
		return l;
	}

	public CertOption setL(String l) {
		this.l = l;
		return this;
	}

	public String getO() {
		return o;
	}

	public CertOption setO(String o) {
		this.o = o;
		return this;
	}

	public String getOu() {
		return ou;
	}

	public CertOption setOu(String ou) {
		this.ou = ou;
		return this;
	}

	public String getCn() {
		return cn;
	}

	public CertOption setCn(String cn) {
		this.cn = cn;
		return this;
	}

	public String getG() {
		return g;
	}

	public CertOption setG(String g) {
		this.g = g;
		return this;
	}

	public String getDescription() {
		return description;
	}

	public CertOption setDescription(String description) {
		this.description = description;
		return this;
	}
}
