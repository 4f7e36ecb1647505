// Stand-in for com.samsung.android.knox.net.firewall.Firewall of the Samsung Knox SDK (not served): keeps the
// domain filter rules per application and the firewall's on/off state. It filters no traffic.
package com.samsung.android.knox.net.firewall;

import android.content.Context;

import com.samsung.android.knox.AdminCheck;

import java.util.ArrayList;
import java.util.List;

public class Firewall {
    private final Context context;

    public Firewall(Context context) {
        this.context = context;
    }

    private final List<DomainFilterRule> domainRules = new ArrayList<>();
    private boolean enabled;

    public synchronized FirewallResponse[] addDomainFilterRules(List<DomainFilterRule> rules) {
        AdminCheck.enforce(context);
        if (rules == null) {
            return new FirewallResponse[0];
        }
        FirewallResponse[] responses = new FirewallResponse[rules.size()];
        for (int i = 0; i < rules.size(); i++) {
            DomainFilterRule rule = rules.get(i);
            if (rule == null || rule.application == null || rule.application.getPackageName() == null) {
                responses[i] = new FirewallResponse(FirewallResponse.Result.FAILED, "Invalid rule");
            } else {
                domainRules.add(rule);
                responses[i] = new FirewallResponse(FirewallResponse.Result.SUCCESS,
                        "Domain filter rule added for " + rule.application.getPackageName());
            }
        }
        return responses;
    }

    /** The rules of the given packages, or all rules for null. */
    public synchronized List<DomainFilterRule> getDomainFilterRules(List<String> packageNames) {
        AdminCheck.enforce(context);
        List<DomainFilterRule> result = new ArrayList<>();
        for (DomainFilterRule rule : domainRules) {
            if (packageNames == null || packageNames.contains(rule.application.getPackageName())) {
                result.add(rule);
            }
        }
        return result;
    }

    public synchronized FirewallResponse[] removeDomainFilterRules(List<DomainFilterRule> rules) {
        AdminCheck.enforce(context);
        if (rules != null) {
            domainRules.removeAll(rules);
        }
        return new FirewallResponse[] {new FirewallResponse(FirewallResponse.Result.SUCCESS, "Rules removed")};
    }

    /** Clears the IP rules of the given types; this stand-in keeps none. */
    public synchronized FirewallResponse[] clearRules(int ruleTypes) {
        AdminCheck.enforce(context);
        return new FirewallResponse[] {new FirewallResponse(FirewallResponse.Result.SUCCESS, "Rules cleared")};
    }

    public synchronized FirewallResponse[] enableFirewall(boolean enable) {
        AdminCheck.enforce(context);
        enabled = enable;
        return new FirewallResponse[] {new FirewallResponse(FirewallResponse.Result.SUCCESS,
                "Firewall " + (enable ? "enabled" : "disabled"))};
    }
}
