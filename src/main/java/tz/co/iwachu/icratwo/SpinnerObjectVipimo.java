package tz.co.iwachu.icratwo;

/**
 * Custom object, will be used as items for the spinner adapter.
 * 
 * It has a jina, a tozo and an id. The jina is what will be
 * displayed in the spinner.
 * 
 */
public class SpinnerObjectVipimo {
    private String jina;
    private Double tozo;
    private Integer id;        

     public SpinnerObjectVipimo(String jina, Double tozo, Integer keyid) {
        this.jina = jina;
        this.tozo = tozo;
        this.id = keyid;
    }

    public String getKipimoJina() {
		return jina;
	}

	public Double getTozo() {
		return tozo;
	}
	
	public Integer getId() {
		return id;
	}

	// This is what's displayed in the Spinner
    @Override
    public String toString() {
        return jina;
    }
}
