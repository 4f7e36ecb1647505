/*
 * Marks an element-free AuthorizationRequest XML root.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.Root

@Root(name = "AuthorizationRequest")
class RTRAuthorizationRequest {
}
