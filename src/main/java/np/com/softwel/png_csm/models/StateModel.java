/*
 * Mutable holder for one row with an int st_id and the strings st_code, st_code_n and st_name. All
 * are public and start at 0 or empty, and the accessors only store or return those fields.
 */
package np.com.softwel.png_csm.models;

public class StateModel {
    public int st_id=0;
    public String st_code = "", st_code_n = "", st_name = "";

    public String getSt_code() {
        return st_code;
    }

    public String getSt_code_n() {
        return st_code_n;
    }

    public int getSt_id() {
        return st_id;
    }

    public String getSt_name() {
        return st_name;
    }

    public void setSt_code(String st_code) {
        this.st_code = st_code;
    }

    public void setSt_code_n(String st_code_n) {
        this.st_code_n = st_code_n;
    }

    public void setSt_id(int st_id) {
        this.st_id = st_id;
    }

    public void setSt_name(String st_name) {
        this.st_name = st_name;
    }
}
