// Stand-in for the Getui push SDK's GTCmdMessage: the result of a push command; the app reads none of its members.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
