/*
 * Holds one account's login and identity details: token, account, password, email, phone, real
 * name and ID card. Every field starts null until its setter runs, and the getters return the
 * stored reference unchanged. As FhyxSDK.options it also carries the SDK's settings, in public
 * fields that start empty.
 */
package app.model;

public class AccountInfo {
    /**
     * The SDK's settings: channel from the manifest, the game's ids, and what the server's config
     * returns.
     */
    public String channel = "", appId = "", appKey = "", androidPackage = "", packageName = "",
            wechatAppId = "", qqAppId = "";
    private String token;
    private String account;
    private String password;
    private String email;

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    private String phone;
    private String realName;
    private String idCard;

    public String getIdCard() {
        return idCard;
    }

    public String getRealName() {
        return realName;
    }

    /**
     * Each setter returns this, so a call such as new
     * AccountInfo().setAccount(a).setToken(t).setPhone(p) fills several fields in one expression and
     * yields the same object.
     */
    public AccountInfo setAccount(String account) {
        this.account = account;
        return this;
    }

    public AccountInfo setPassword(String password) {
        this.password = password;
        return this;
    }

    public AccountInfo setToken(String token) {
        this.token = token;
        return this;
    }

    public AccountInfo setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public AccountInfo setEmail(String email) {
        this.email = email;
        return this;
    }

    public AccountInfo setIdCard(String idCard) {
        this.idCard = idCard;
        return this;
    }

    public AccountInfo setRealName(String realName) {
        this.realName = realName;
        return this;
    }
}
