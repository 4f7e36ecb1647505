package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

/**
 * FinTransaction/Transaction: a financial transaction (TransactionType PURCHASE or REVERSAL) of an
 * Amount in minor units and a Currency; a reversal names the transaction it reverses by TrxSeqCnt.
 * CommitTimeout: seconds the terminal waits for the commit before it rolls the transaction back.
 * Merchant options are sixml:MerchantOption children (Type attribute, value as content).
 */
public class Request_Transaction extends Request_Command {

    private String m_TransactionType = null;
    private Long m_Amount = null;
    private String m_Currency = null;
    private Long m_TrxSeqCnt = null;
    private Long m_CommitTimeout = null;
    /**
     * Parallel lists filled only by addMerchantOption, so index i of both is option i.
     */
    private final List<String> m_MerchantOptionTypes = new ArrayList<String>();
    private final List<String> m_MerchantOptionValues = new ArrayList<String>();

    public Request_Transaction() {
        super("FinTransaction", "Transaction");
    }

    public void setTransactionType(String value) { m_TransactionType = value; }
    public void setAmount(Long value) { m_Amount = value; }
    public void setCurrency(String value) { m_Currency = value; }
    public void setTrxSeqCnt(Long value) { m_TrxSeqCnt = value; }
    public void setCommitTimeout(Long value) { m_CommitTimeout = value; }

    public void addMerchantOption(String type, String value) {
        m_MerchantOptionTypes.add(type);
        m_MerchantOptionValues.add(value);
    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode data = super.toXmlNode();
        if (m_TransactionType != null)
            xmlSetAttribute(data, "TransactionType", m_TransactionType);
        if (m_Amount != null)
            xmlSetAttribute(data, "Amount", m_Amount.toString());
        if (m_Currency != null)
            xmlSetAttribute(data, "Currency", m_Currency);
        if (m_TrxSeqCnt != null)
            xmlSetAttribute(data, "TrxSeqCnt", m_TrxSeqCnt.toString());
        if (m_CommitTimeout != null)
            xmlSetAttribute(data, "CommitTimeout", m_CommitTimeout.toString());
        for (int i = 0; i < m_MerchantOptionTypes.size(); i++) {
            XmlNode option = new XmlNode("sixml:MerchantOption");
            xmlSetAttribute(option, "Type", m_MerchantOptionTypes.get(i));
            // A null value becomes empty content, written as a self-closing element.
            option.setTextContent(m_MerchantOptionValues.get(i) != null ? m_MerchantOptionValues.get(i) : "");
            data.getChildren().add(option);
        }
        return data;
    }
}
