/*
 * Holds one login record: its date text, its IP address text and a numeric id. The constructor
 * sets them once and the getters read them back, though the fields stay public and writable.
 */
package in.brisara.sbs;

public class History {
    public String LoginDate;
    public String IpAddress;
    public int Id;

    public String getLoginDate() {
        return LoginDate;
    }

    public String getIpAddress() {
        return IpAddress;
    }

    public int getId() {
        return Id;
    }

    public History(String loginDate, String ipAddress, int id) {
        LoginDate = loginDate;
        IpAddress = ipAddress;
        Id = id;
    }
}
