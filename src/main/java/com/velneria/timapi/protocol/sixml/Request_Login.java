package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Admin/Login: opens the session of a POS on the terminal, with the POS id, the integrator id, the
 * guides (function groups) it uses and how it wants its receipts formatted.
 */
public class Request_Login extends Request_Command {

    private String m_PosId = null;
    private String m_IntegratorId = null;
    private String m_Guides = null;
    /**
     * Final and live: options are added through getPrintOptions and written in list order.
     */
    private final List<PrintOption> m_PrintOptions = new ArrayList<PrintOption>();

    public Request_Login() {
        super("Admin", "Login");
    }

    public void setPosId(String value) { m_PosId = value; }
    public void setIntegratorId(String value) { m_IntegratorId = value; }
    /** Guide names separated by blanks, e.g. "RETAIL DIALOG". */
    public void setGuides(String value) { m_Guides = value; }
    public List<PrintOption> getPrintOptions() { return m_PrintOptions; }

    @Override
    public XmlNode toXmlNode() {
        // The common attributes come from Request_Command; the login fields follow, each left out
        // while null.
        XmlNode data = super.toXmlNode();
        if (m_PosId != null)
            xmlSetAttribute(data, "PosId", m_PosId);
        if (m_IntegratorId != null)
            xmlSetAttribute(data, "IntegratorId", m_IntegratorId);
        if (m_Guides != null)
            xmlSetAttribute(data, "Guides", m_Guides);
        for (PrintOption option : m_PrintOptions)
            xmlAddChild(data, "sixml:PrintOption", option);
        return data;
    }
}
