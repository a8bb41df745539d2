package uk.co.senab.blueNotify.fragments;

import android.net.Uri;
import android.support.v4.app.DialogFragment;

import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Pattern;

import uk.co.senab.blueNotify.LoginDialogClient;

/**
 * Posts an inbox reply through the login dialog's web view. When login completes, the thread list
 * is reloaded with loadData(true).
 */
final class MessageReplyHandler extends LoginDialogClient {

  @Override
  protected final void onLoginComplete(DialogFragment dialogFragment) {
    ((InboxThreadListFragment) dialogFragment).loadData(true);
  }

  public MessageReplyHandler(InboxThreadListFragment fragment, String baseUrl) {
    super(fragment, baseUrl, false);
  }

  /**
   * URLEncoder turns spaces into '+', which unescape would keep as a literal plus. They are
   * swapped for %20, so "hi there" is sent as "hi%20there". Only forms whose action contains
   * messages/send get submitted.
   */
  @Override
  protected final String buildLoadUrl(String reply) {

    // Replies on the read page are posted via forms, so JavaScript sets the body of the reply
    // and then submits the correct form

    return new StringBuffer().append("javascript:{")
        .append("var message = unescape(decodeURI('")
        .append(URLEncoder.encode(reply).replaceAll(Pattern.quote("+"), "%20")).append("'));")
        .append("document.getElementById('composerInput').value=message;")
        .append("for(i=0,z=document.forms.length;i<z;i++){")
        .append("if(document.forms[i].action.indexOf('messages/send')!=-1){")
        .append("document.forms[i].submit();break;}}").append("}").toString();
  }

  @Override
  protected final boolean isFinalUrl(String url) {
    List<String> parts = Uri.parse(url).getPathSegments();
    // The size check keeps get(1) in range. A /messages/read/... page after posting means the send
    // form went through. Any other path is not final.
    if (parts.size() >= 2 && "messages".equals(parts.get(0)) && "read".equals(parts.get(1))) {
      // This means our posting was successful!
      return true;
    }
    return false;
  }

}
