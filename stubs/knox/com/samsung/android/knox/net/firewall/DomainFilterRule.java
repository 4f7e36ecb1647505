// Stand-in for com.samsung.android.knox.net.firewall.DomainFilterRule of the Samsung Knox SDK (not served):
// the domains one application may not and may reach.
package com.samsung.android.knox.net.firewall;

import com.samsung.android.knox.AppIdentity;

import java.util.List;

public class DomainFilterRule {
    final AppIdentity application;
    final List<String> denyDomains;
    final List<String> allowDomains;

    public DomainFilterRule(AppIdentity application, List<String> denyDomains, List<String> allowDomains) {
        this.application = application;
        this.denyDomains = denyDomains;
        this.allowDomains = allowDomains;
    }
}
