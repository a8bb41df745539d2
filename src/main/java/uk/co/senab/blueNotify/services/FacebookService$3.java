/*
 * Orders any graph objects by name using String.compareTo, which compares UTF-16 code units, so
 * "Zed" sorts before "ann".
 */
package uk.co.senab.blueNotify.services;

import java.util.Comparator;

import uk.co.senab.blueNotify.model.IGraphObject;

final class FacebookService$3
    implements Comparator<IGraphObject>
{
    final FacebookService owner;

    FacebookService$3(FacebookService paramFacebookService)
    {
        owner = paramFacebookService;
    }

    public final int compare(IGraphObject account, IGraphObject account2)
    {
        return account.getName().compareTo(account2.getName());
    }
}
