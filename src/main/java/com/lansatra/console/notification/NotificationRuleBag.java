package com.lansatra.console.notification;

import com.lansatra.common.util.Assertion;
import com.lansatra.console.model.NotificationModel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class contains a number of notification rules to be used together. Rules are stored in this class
 * and grouped by NotificationType.
 */
public class NotificationRuleBag
{
    // type -> List of notificationRules
    private Map m_rules = new HashMap();
    
    /**
     * Return a flattened list af all currently registered rules.
     */
    public List getAllRegisteredRules()
    {
        return NotificationModel.flatten( m_rules.values() );
    }
    
    /**
     * Return a list of all currently registered rules for a specific notification type.
     */
    public List getRegisteredRulesFor(NotificationType type)
    {
        // Returns the list held by the bag, so changes to it change the bag. Returns null when no
        // rule of the type is registered.
        return (List) m_rules.get(type);
    }

    /**
     * Unregister a rule. If the rule isn't contained, nothing is done.
     */
    public void unregisterNotificationRule( NotificationRule r )
    {
        // A rule without a trigger or type cannot have been stored, so there is nothing to remove.
        if (r == null || r.getTrigger() == null || r.getTrigger().getNotificationType() == null)
        {
            return;
        }
        
        List ruleList = (List) m_rules.get( r.getTrigger().getNotificationType() );
        
        if (ruleList != null)
        {
            ruleList.remove( r );
            
            // we shouldn't leave empty lists around
            if (ruleList.isEmpty())
            {
                // Dropping empty lists keeps getRegisteredRulesFor returning null for types with
                // no rules, and keeps empty groups out of getAllRegisteredRules.
                m_rules.remove( r.getTrigger().getNotificationType() );
            }
        }
    }

    /**
     * Register a notification rule, a duplicate rule may not be added.
     */
    public void registerNotificationRule( NotificationRule r )
    {
        if (contains( r ))
        {
            Assertion.assertTrue( false, "May not add a rule twice, use contains() to check!" );
        }
        
        if (r == null || r.getTrigger() == null || r.getTrigger().getNotificationType() == null)
        {
            Assertion.assertTrue( false, "Rule, Trigger or Type may not be null!" );
        }
        
        // The key is read from the trigger on each call. A rule must keep its notification type
        // while registered, or unregister will search the wrong list.
        List rulesList = (List) m_rules.get( r.getTrigger().getNotificationType() );
        
        // add first rule of its type
        if (rulesList == null)
        {
            rulesList = new LinkedList();
            m_rules.put( r.getTrigger().getNotificationType(), rulesList );
        }
        
        rulesList.add( r );
    }
    
    /**
     * Check if a rule already exists in the current rule bag.
     *  
     * @param rule - A model rule for which to check for a matching rule. 
     * @return true if the rule does have a counterpart in the rule bag.
     */
    public boolean contains(NotificationRule rule)
    {
        // A rule without a trigger has no type to look up, so it never counts as registered.
        if (!rule.hasTrigger())
        {
            // not added yet
            return false;
        }
        
        // get same rules as in the model
        List rulesList = getRegisteredRulesFor( rule.getTrigger().getNotificationType() );
        if (rulesList == null)
        {
            // no rule of the trigger type is added at all
            return false;
        }
        
        // List.contains compares with equals, so a model rule can match a registered rule that is
        // a different instance.
        return rulesList.contains( rule ); 
    }
}
