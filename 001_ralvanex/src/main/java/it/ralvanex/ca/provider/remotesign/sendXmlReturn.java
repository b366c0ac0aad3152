package it.ralvanex.ca.provider.remotesign;

/**
 * The reply of a remote-sign call and the server URL that gave it.
 */
public class sendXmlReturn {

    private String url;
    private String xml;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }
}
