/*
 * Pairs an observation_category string with a type string under an int id. Fields are public,
 * start at 0 or empty, and the accessors store or return them unchanged.
 */
package np.com.softwel.png_csm.models;

public class Construction_type_Model {
    public int id=0;
    public String observation_category="", type="";

    public int getId() {
        return id;
    }

    public String getObservation_category() {
        return observation_category;
    }

    public String getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setObservation_category(String observation_category) {
        this.observation_category = observation_category;
    }

    public void setType(String type) {
        this.type = type;
    }
}
