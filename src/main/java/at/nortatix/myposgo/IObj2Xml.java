/*
 * Contract for requests that render SOAP XML and name their action.
 */
package at.nortatix.myposgo;

public interface IObj2Xml {
    public String toXmlString() throws Exception;
    public String getSoapActionHeader();
}
