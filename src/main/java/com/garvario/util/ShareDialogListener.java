/*
 * Handles a choice in the share dialog. The chosen label from AppConfig2.shareChannels is stored
 * in the activity's pendingUrl and decides the path. A label containing "微信" sends a web page
 * through WeChatShare, with the page fields picked by shareInfo's "type". It then requests a
 * feedback link through TaskManager, with the result going to the activity's shareCallback. A
 * label containing "短信" opens an SMS composer prefilled from textBuffer. The dialog is closed
 * after any choice, including other labels, which do nothing else.
 */
package com.garvario.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

class ShareDialogListener implements DialogInterface.OnClickListener
{

    final BaseActivity activity;

    private final StringBuffer linkBuffer;

    private final HashMap shareInfo;

    private final StringBuffer textBuffer;

    ShareDialogListener(BaseActivity baseActivity, HashMap shareInfo,
            StringBuffer linkBuffer, StringBuffer textBuffer)
    {

        activity = baseActivity;

        this.shareInfo = shareInfo;

        this.linkBuffer = linkBuffer;

        this.textBuffer = textBuffer;
    }

    @Override
    public void onClick(DialogInterface dialog, int choiceIx)
    {
        // choiceIx indexes shareChannels directly, so the dialog's items must be in the same order
        // as that array.
        activity.pendingUrl = AppConfig2.shareChannels[choiceIx];

        if (activity.pendingUrl.contains("微信"))
        {

            // Each type is passed through the activity's urlEncode before comparing. A type
            // matching none of the cases shares no page, but the feedback link is still requested.
            if (this.activity.urlEncode((String) shareInfo.get("type"))
                    .equals("life"))
            {

                // The "life" case, like "more", sends an empty image string.
                WeChatShare.getInstance().shareWebpage(activity, "",
                        AppUtils.getInstance().toText(shareInfo.get("sharetitle")),
                        AppUtils.getInstance().toText(shareInfo.get("sharedesc")),
                        AppUtils.getInstance().lifeWapUrl((String) shareInfo.get("uniqueid")));

            }
            else if (this.activity.urlEncode((String) shareInfo.get("type"))
                    .equals("movie"))
            {

                WeChatShare.getInstance().shareWebpage(
                        activity,
                        AppUtils.getInstance().toText(shareInfo.get("shareimg")),
                        AppUtils.getInstance().toText(shareInfo.get("sharetitle")),
                        AppUtils.getInstance().toText(shareInfo.get("sharedesc")),
                        AppUtils.getInstance().movieWapUrl(
                                (String) shareInfo.get("uniqueid"),
                                (String) shareInfo.get("sharecity"),
                                (String) shareInfo.get("sharedate"),
                                (String) shareInfo.get("sharelatermv")));
            }
            else if (this.activity.urlEncode((String) shareInfo.get("type"))
                    .equals("groupon"))
            {

                WeChatShare.getInstance().shareWebpage(activity,
                        AppUtils.getInstance().toText(shareInfo.get("shareimg")),
                        AppUtils.getInstance().toText(shareInfo.get("sharetitle")),
                        AppUtils.getInstance().toText(shareInfo.get("sharedesc")),
                        AppUtils.getInstance().grouponWapUrl((String) shareInfo.get("uniqueid")));

            }
            else if (this.activity.urlEncode((String) shareInfo.get("type"))
                    .equals("ticket"))
            {

                WeChatShare.getInstance().shareWebpage(activity,
                        AppUtils.getInstance().toText(shareInfo.get("shareimg")),
                        AppUtils.getInstance().toText(shareInfo.get("sharetitle")),
                        AppUtils.getInstance().toText(shareInfo.get("sharedesc")),
                        AppUtils.getInstance().ticketWapUrl((String) shareInfo.get("uniqueid")));

            }
            else if (this.activity.urlEncode((String) shareInfo.get("type"))
                    .equals("cityactivity"))
            {

                // The "cityactivity" case, like "performance", sends the share title in the
                // description slot as well.
                WeChatShare.getInstance().shareWebpage(activity,
                        AppUtils.getInstance().toText(shareInfo.get("shareimg")),
                        AppUtils.getInstance().toText(shareInfo.get("sharetitle")),
                        AppUtils.getInstance().toText(shareInfo.get("sharetitle")),
                        AppUtils.getInstance().activityWapUrl((String) shareInfo.get("uniqueid")));

            }
            else if (this.activity.urlEncode((String) shareInfo.get("type"))
                    .equals("performance"))
            {

                WeChatShare.getInstance().shareWebpage(activity,
                        AppUtils.getInstance().toText(shareInfo.get("shareimg")),
                        AppUtils.getInstance().toText(shareInfo.get("sharetitle")), AppUtils
                                .getInstance().toText(shareInfo.get("sharetitle")), AppUtils
                                .getInstance().performanceWapUrl((String) shareInfo.get("uniqueid")));
            }
            else if (this.activity.urlEncode((String) shareInfo.get("type"))
                    .equals("more"))
            {

                // For "more", uniqueid itself is used as the page URL, with no URL builder.
                WeChatShare.getInstance().shareWebpage(activity, "",
                        AppUtils.getInstance().toText(shareInfo.get("sharetitle")),
                        AppUtils.getInstance().toText(shareInfo.get("sharedesc")),
                        AppUtils.getInstance().toText(shareInfo.get("uniqueid")));

            }

            // The buffer is cleared so text from an earlier choice does not stay at its front.
            linkBuffer.delete(0, linkBuffer.length());

            linkBuffer.append("http://www.cityguide.example/mobfeedback.html?modname=")
                    .append("fbWX").append("&modmapkey=")
                    .append((String) shareInfo.get("uniqueid"));

            // The link carries the item's uniqueid and type as query values.
            linkBuffer.append("&desc=").append((String) shareInfo.get("type"));

            TaskManager.getInstance().fetchString(linkBuffer.toString(),
                    activity.shareCallback);

        }
        else if (activity.pendingUrl.contains("短信"))
        {

            // "smsto:" with no number leaves the recipient to the user. The text goes in under the
            // "sms_body" extra.
            Uri smsToUri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", this.textBuffer.toString());

            activity.startActivity(intent);

        }

        dialog.cancel(); // 关闭对话框
    }
}
