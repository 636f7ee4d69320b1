/*
 * Builds X.500 distinguished names for certificate issuers and subjects. Each factory method fills
 * a fresh CertOption with a fixed province and city plus its arguments, then createX500Name turns
 * the non-blank fields into relative distinguished names. The RSA and SM2 variants differ only in
 * the label stored as the description attribute, and the overloads without g pass null for the
 * given name.
 */
package cn.net.brivedex.common.cert;

import cn.net.brivedex.common.util.StringUtil;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class X500NameUtil {

	/**
	 * Description labels for the key type; the RSA and SM2 helper variants pass them to getIssuer
	 * and to the subject builders.
	 */
	public static final String RSA = "RSA";

	public static final String SM2 = "SM2";

	/**
	 * Attributes are added in a fixed order: C, ST, L, O, CN, OU, given name, description. That
	 * order becomes the RDN order of the built name, and fields failing StringUtil.isNotBlank are
	 * skipped. For example, a person name with only ST, L, CN, OU and description filled comes out
	 * as ST=ShanXi, L=TaiYuan, CN=user1, OU=Dev, DESCRIPTION=SM2.
	 */
	public static X500Name createX500Name(CertOption option){
		X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
		if(StringUtil.isNotBlank(option.getC())){
			builder.addRDN(BCStyle.C, option.getC());		//Country Name ：两字母表示的国家代码
		}
		if(StringUtil.isNotBlank(option.getS())){
			builder.addRDN(BCStyle.ST, option.getS());		//State or Province Name ：州或者省的名字
		}
		if(StringUtil.isNotBlank(option.getL())){
			builder.addRDN(BCStyle.L, option.getL());		//Locality Name ：城市或者区域的名字
		}
		if(StringUtil.isNotBlank(option.getO())){
			builder.addRDN(BCStyle.O, option.getO());		//Organization Name ：组织的名字
		}
		if(StringUtil.isNotBlank(option.getCn())){
			builder.addRDN(BCStyle.CN, option.getCn());		// Common Name ：主机名/域名
		}
		if(StringUtil.isNotBlank(option.getOu())){
			builder.addRDN(BCStyle.OU, option.getOu());		// Organizational Unit Name ：组织单位,例如 集团单位/董事会/股东等等
		}
		if(StringUtil.isNotBlank(option.getG())){
			builder.addRDN(BCStyle.GIVENNAME, option.getG());		// Given Name ：名
		}
		if(StringUtil.isNotBlank(option.getDescription())){
			builder.addRDN(BCStyle.DESCRIPTION, option.getDescription());		// 描述
		}
		return builder.build();
	}

	public static X500Name getIssuerRSA(){
		return getIssuer(RSA);
	}

	public static X500Name getIssuerSM2(){
		return getIssuer(SM2);
	}

	/**
	 * Issuer names set no country, organizational unit or given name; the description argument
	 * carries the key type label.
	 */
	public static X500Name getIssuer(String description){
		CertOption option = new CertOption();
		option.setS("Shan Xi");
		option.setL("TaiYuan");
		option.setO("Example，Inc.");
		option.setO("Example Digital Certificate Authority");
		option.setCn("Example CA");
		option.setDescription(description);
		return createX500Name(option);
	}

	public static X500Name getSubjectForOrganizationRSA(String o, String ou){
		return getSubjectForOrganization(o, ou, RSA);
	}

	public static X500Name getSubjectForOrganizationSM2(String o, String ou){
		return getSubjectForOrganization(o, ou, SM2);
	}

	/**
	 * Delegates with g as null, so no given name is supplied.
	 */
	public static X500Name getSubjectForOrganization(String o, String ou, String description){
		return getSubjectForOrganization(o, ou, null, description);
	}

	public static X500Name getSubjectForOrganizationRSA(String o, String ou, String g){
		return getSubjectForOrganization(o, ou, g, RSA);
	}

	public static X500Name getSubjectForOrganizationSM2(String o, String ou, String g){
		return getSubjectForOrganization(o, ou, g, SM2);
	}

	/**
	 * Organization subjects carry O and OU but no CN, which is the opposite of person subjects.
	 */
	public static X500Name getSubjectForOrganization(String o, String ou, String g, String description){
		CertOption option = new CertOption();
		option.setS("ShanXi");
		option.setL("TaiYuan");
		option.setO(o);
		option.setOu(ou);
		option.setG(g);
		option.setDescription(description);
		return createX500Name(option);
	}

	public static X500Name getSubjectForPersonRSA(String cn, String ou){
		return getSubjectForPerson(cn, ou, RSA);
	}


	public static X500Name getSubjectForPersonSM2(String cn, String ou){
		return getSubjectForPerson(cn, ou, SM2);
	}

	/**
	 * Delegates with g as null; person names use CN where organization names use O.
	 */
	public static X500Name getSubjectForPerson(String cn, String ou, String description){
		return getSubjectForPerson(cn, ou, null, description);
	}

	public static X500Name getSubjectForPersonRSA(String cn, String ou, String g){
		return getSubjectForPerson(cn, ou, g, RSA);
	}

	public static X500Name getSubjectForPersonSM2(String cn, String ou, String g){
		return getSubjectForPerson(cn, ou, g, SM2);
	}

	/**
	 * Province and city are fixed; only CN, OU, given name and description come from the caller.
	 */
	public static X500Name getSubjectForPerson(String cn, String ou, String g, String description){
		CertOption option = new CertOption();
		option.setS("ShanXi");
		option.setL("TaiYuan");
		option.setCn(cn);
		option.setOu(ou);
		option.setG(g);
		option.setDescription(description);
		return createX500Name(option);
	}

}
