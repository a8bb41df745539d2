/*
 * Orders pages by name in case-sensitive String order; two pages with the same name compare as 0.
 */
package uk.co.senab.blueNotify.services;

import java.util.Comparator;

import uk.co.senab.blueNotify.model.Page;

final class FacebookService$4
    implements Comparator<Page>
{
    final FacebookService owner;

    FacebookService$4(FacebookService facebookservice)
    {
        owner = facebookservice;
    }

    public final int compare(Page page, Page page2)
    {
        return page.getName().compareTo(page2.getName());
    }
}
