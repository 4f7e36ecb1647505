/**
 * Terminal API: drives a payment terminal over SIXml.
 *
 * <h2>Wire format</h2>
 * One TCP connection from the ECR (this API) to the terminal's address and port (settings
 * ConnectionIPString, ConnectionIPPort). Each message is one frame: a 4-byte big-endian length
 * followed by that many bytes of UTF-8 XML, one element, no XML declaration. The root is
 * {@code sixml:Request}, {@code sixml:Response} or {@code sixml:Notification} in the namespace
 * {@code xmlns:sixml="http://www.six-payment-services.com/"}, with the attributes FunctionGroup and
 * Function; requests carry a SequenceNumber that the response repeats, responses a ResultCode
 * (0 success, else a code of {@link com.velneria.timapi.constants.ResultCode}) and an optional
 * ErrorMessage. Enum values are written by their Java names; amounts in minor units; time stamps
 * as yyyyMMdd'T'HHmmssZ. The ECR sends one request at a time and waits for its response.
 *
 * <h2>Messages</h2>
 * <pre>
 * Request (ECR to terminal)             attributes / children          response carries
 * Admin/Login                           PosId IntegratorId Guides,      TerminalId
 *                                       sixml:PrintOption (Recipient
 *                                       PrintFormat PrintWidth)
 * Admin/Activate                        UserId                         -
 * Admin/Deactivate                      -                              -
 * Admin/Logout                          -                              -
 * Admin/Balance                         -                              sixml:PrintData
 * FinTransaction/Transaction            TransactionType Amount         TransactionType Amount Currency,
 *                                       Currency TrxSeqCnt             sixml:TransactionInformation,
 *                                       CommitTimeout,                 sixml:CardData, sixml:PrintData
 *                                       sixml:MerchantOption (Type)
 * FinTransaction/Commit                 -                              -
 * NonFinTransaction/ReceiptRequest      ReceiptRequestType             sixml:PrintData
 * Dialog/OpenDialogMode                 -                              -
 * Dialog/ShowDialog                     ResourceId                     Reason, sixml:CardData
 * Dialog/CloseDialogMode                -                              -
 *
 * Notification
 * Admin/Cancel         (ECR to terminal)  cancel the request being worked on; it ends with USER_CANCEL
 * Status/StatusChange  (terminal to ECR)  TransactionStatus while a request is worked on
 * </pre>
 * sixml:PrintData holds sixml:Receipt elements (Recipient attribute, receipt text as content);
 * sixml:CardData the attributes BrandName TenderName CardNumberPrintableCardholder
 * CardNumberEncKeyIndex and sixml:CardTrackData elements (TrackNum attribute, the track's bytes as
 * hex text); sixml:TransactionInformation the attributes TrxSeqCnt TimeStamp AuthCode PosEntryMode
 * Cvm.
 *
 * <h2>Flow</h2>
 * A transaction needs an open shift (Activate after Login), the balance a closed one; with auto
 * shift management the API logs in, activates and deactivates as the request needs it, and a
 * logout first deactivates. With auto commit an approved transaction is committed at once; the
 * terminal rolls back a transaction that is not committed within CommitTimeout seconds.
 */
package com.velneria.timapi;
