/*
 * Looks up customers by short name and checks passwords for two kinds of account: customer users,
 * read through a shell bound to the customer id, and system users, read through a shell with no
 * customer id. Both checks validate their input, load the user by trimmed name, hash the given
 * password with MD5 and compare the upper-cased digests.
 */
package com.eldabex.server.handle;

import com.eldabex.server.db.CustomerTable;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.SystemUserTable;
import com.eldabex.server.db.UserTable;
import com.eldabex.server.model.Customer;
import com.eldabex.server.model.SystemUser;
import com.eldabex.server.model.User;

import org.apache.commons.lang.StringUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 描述：登陆系统<br>
 */
public class LoginHandle {
	
	public static Customer getCustomer(String cstmShortName){
		if(StringUtils.isBlank(cstmShortName)){
			throw new IllegalArgumentException("customer short name cannot null!");
		}
		return CustomerTable.read(new DbShell(), cstmShortName);
	}
	
	public static User Authenticate(int cstm_id, String name, String pwd) throws LoginException{
		if(cstm_id == 0){
			throw new IllegalArgumentException("invalid customer id!");
		}
		// The trimmed name replaces the argument, so the lookup and the error message use it
		// without surrounding spaces; a blank name becomes null and is rejected.
		if((name = StringUtils.trimToNull(name)) == null){
			throw new IllegalArgumentException("user name cannot null!");
		}
		if(pwd == null || "".equals(pwd)){
			throw new IllegalArgumentException("password cannot null!");
		}
		DbShell db = new DbShell(cstm_id);
		User user = UserTable.read(db, name);
		if(user == null){
			throw new LoginException("user[" + name + "] not exist!");
		}
		pwd = MD5.getMD5String(pwd).toUpperCase();
		// Both digests are upper-cased so hex case does not matter; a wrong password returns null
		// rather than throwing, so callers must check for null.
		return digestEquals(pwd, user.getPassword().toUpperCase()) ? user : null;
	}

	/**
	 * Compares the UTF-8 bytes of both strings with MessageDigest.isEqual, which gives false when
	 * their lengths differ.
	 */
	private static boolean digestEquals(String a, String b){
		Charset utf8 = Charset.forName("UTF-8");
		return MessageDigest.isEqual(a.getBytes(utf8), b.getBytes(utf8));
	}
	
	public static SystemUser Authenticate(String name, String pwd) throws LoginException{
		if((name = StringUtils.trimToNull(name)) == null){
			throw new IllegalArgumentException("user name cannot null!");
		}
		if(pwd == null || "".equals(pwd)){
			throw new IllegalArgumentException("password cannot null!");
		}
		DbShell db = new DbShell();
		SystemUser user = SystemUserTable.read(db, name);
		if(user == null){
			throw new LoginException("user[" + name + "] not exist!");
		}
		pwd = MD5.getMD5String(pwd).toUpperCase();
		return digestEquals(pwd, user.getPassword().toUpperCase()) ? user : null;
	}
}
