/*
 * Carries one file entry: its bytes in file_b, together with form_id, name, note, type and unique
 * strings under an int id. The accessors only read or store fields.
 */
package np.com.softwel.png_csm.models;

public class File_Model {
    public int id=0;
    public String form_id="", file_name="", file_note = "", file_type="", unique = "";
    /**
     * Defaults to a zero-length array, so getFile_b never returns null on a new instance.
     * setFile_b keeps the caller's array reference, so later changes to that array show through
     * getFile_b.
     */
    public byte file_b[] = "".getBytes();

    public byte[] getFile_b() {
        return file_b;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getFile_note() {
        return file_note;
    }

    public String getFile_type() {
        return file_type;
    }

    public String getForm_id() {
        return form_id;
    }

    public int getId() {
        return id;
    }

    public String getUnique() {
        return unique;
    }

    public void setFile_b(byte[] file_b) {
        this.file_b = file_b;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setFile_note(String file_note) {
        this.file_note = file_note;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUnique(String unique) {
        this.unique = unique;
    }


}
