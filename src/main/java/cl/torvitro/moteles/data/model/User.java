/*
 * Holds one user record, stored by Realm with id as its primary key and passed between Android
 * components through Parceler's bean getters and setters. The name, phone, email and code getters
 * turn null, empty or the literal text "null" into an empty string, so callers of those four never
 * get null.
 */
package cl.torvitro.moteles.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.parceler.Parcel;

@Parcel(analyze = User.class, implementations = UserRealmProxy.class, value = Parcel.Serialization.BEAN)
public class User extends RealmObject {

	@PrimaryKey
	private int id;
	private String name;
	private String email;
	private String phone;
	private String code;
	private String password;
	private String key;
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String t) {
		this.type = t;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String pwd) {
		this.password = pwd;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Example: a stored name of null or "null" returns ""; "abc" returns "abc". phone, email and
	 * code follow the same rule.
	 */
	public String getName() {
		if (name != null && !name.equals("") && !name.equals("null")) {
			return name;
		} else {
			return "";
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		if (phone != null && !phone.equals("") && !phone.equals("null")) {
			return phone;
		} else {
			return "";
		}
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		if (email != null && !email.equals("") && !email.equals("null")) {
			return email;
		} else {
			return "";
		}
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCode() {
		if (code != null && !code.equals("") && !code.equals("null")) {
			return code;
		} else {
			return "";
		}
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Matches only the exact, case-sensitive text "anonymous".
	 */
	public boolean isAnonymous() {
		return getType().equals("anonymous");
	}

    /**
     * True for any password other than the empty string.
     */
    public boolean hasPassword() { return !getPassword().equals(""); }
}
