/*
 * Mutable holder for one row with an int lga_id and the strings lga_code, lga_code_n and lga_name.
 * Fields are public, start at 0 or empty, and the accessors store or return them unchanged.
 */
package np.com.softwel.png_csm.models;

public class LgaModel {
    public int lga_id=0;
    public String lga_code = "", lga_code_n = "", lga_name = "";

    public String getLga_code() {
        return lga_code;
    }

    public String getLga_code_n() {
        return lga_code_n;
    }

    public int getLga_id() {
        return lga_id;
    }

    public String getLga_name() {
        return lga_name;
    }

    public void setLga_code(String lga_code) {
        this.lga_code = lga_code;
    }

    public void setLga_code_n(String lga_code_n) {
        this.lga_code_n = lga_code_n;
    }

    public void setLga_id(int lga_id) {
        this.lga_id = lga_id;
    }

    public void setLga_name(String lga_name) {
        this.lga_name = lga_name;
    }
}
