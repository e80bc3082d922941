/*
 * Carries one referred member's name, date text and points; the constructor copies them in and
 * getters named after the snake_case public fields return them.
 */
package in.brisara.sbs;

public class Referral {
    public String user_name;
    public String user_date;
    public int user_points;

    public String getUser_name() {
        return user_name;
    }

    public String getUser_date() {
        return user_date;
    }

    public int getUser_points() {
        return user_points;
    }

    public Referral(String user_name, String user_date, int user_points) {
        this.user_name = user_name;
        this.user_date = user_date;
        this.user_points = user_points;
    }
}
