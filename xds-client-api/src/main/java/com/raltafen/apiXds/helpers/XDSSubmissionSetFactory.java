/*
 * Builds an XDSSubmissionSet from a content type code string, a submission time and a document
 * source. It resolves the code through the shared XDSMetadataCore and formats the date through
 * Util. It then turns any error detail the new set reports into an XDSException.
 */
package com.raltafen.apiXds.helpers;

import com.raltafen.acrs.xds.core.XDSMetadataCore;
import com.raltafen.acrs.xds.core.codes.Code;
import com.raltafen.apiXds.Util;
import com.raltafen.apiXds.XDSDocumentSource;
import com.raltafen.apiXds.XDSException;
import com.raltafen.apiXds.XDSSubmissionSet;

import java.util.Date;

public class XDSSubmissionSetFactory {
    private static XDSSubmissionSetFactory m_instance;

    private XDSSubmissionSetFactory() {
    }

    public static XDSSubmissionSetFactory getInstance() {
        if (m_instance == null) {
            m_instance = new XDSSubmissionSetFactory();
        }
        return m_instance;
    }

    public XDSSubmissionSet create(String uniqueId, String contentTypeCode, Date submissionTime, XDSDocumentSource docSource) throws XDSException {
        // The string is resolved to a Code object, whose value and name are both passed to the
        // submission set.
        Code contentTypeCodeType = XDSMetadataCore.getInstance().getContentTypeCodesInitializer().getCode(contentTypeCode);
        // The coding scheme is taken from the metadata core, not from the caller, and the Date is
        // passed on as a formatted date-time string.
        XDSSubmissionSet submissionSet = new XDSSubmissionSet(uniqueId,
                contentTypeCodeType.getValue(), contentTypeCodeType.getName(),
                XDSMetadataCore.getInstance().getContentTypeCodingScheme(), Util.getInstance().formatDateTime(submissionTime), docSource);

        // The constructor records problems in an error detail string rather than throwing, so a
        // non-empty detail is raised here as the exception message.
        if (!submissionSet.GetErrordetail().equals(""))
            throw new XDSException(submissionSet.GetErrordetail());

        return submissionSet;
    }
}
