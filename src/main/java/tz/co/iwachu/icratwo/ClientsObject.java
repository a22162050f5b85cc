/*
 * Holds a client's name and address; toString returns only the name, so code that shows the object
 * as text shows the name alone.
 */
package tz.co.iwachu.icratwo;

public class ClientsObject {
    private String name;
    private String address;

    public ClientsObject(String cname, String caddress){
        this.name = cname;
        this.address = caddress;
    }

    public String getClientName(){
        return name;
    }

    public String getAddress(){
        return address;
    }

    @Override
    public String toString() {
        return  name ;
    }

}
