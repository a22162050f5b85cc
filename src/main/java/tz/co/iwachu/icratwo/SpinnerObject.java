package tz.co.iwachu.icratwo;

/**
 * Custom object, will be used as items for the spinner adapter.
 * 
 * It has a source_name and an slabel. The source_name is what will be
 * displayed in the spinner.
 * 
 * For example, if we pass 2 objects ("name1", "label1") and
 * ("name2", "label2"), the spinner will show "name1"
 * and "name2" as possible values.
 * 
 */
public class SpinnerObject {
	private String source_name;
    private String slabel;

     public SpinnerObject(String source_name, String slabel) {
        this.source_name = source_name;
        this.slabel = slabel;
    }
    
    public String getSourceName() {
		return source_name;
	}

	public String getSlabel() {
		return slabel;
	}

	// This is what's displayed in the Spinner
    @Override
    public String toString() {
        return source_name;
    }
}
