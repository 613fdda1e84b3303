// Stand-in for the Getui push SDK's GTTransmitMessage: a pass-through (transmission) message; the app reads none of its members.
package com.igexin.sdk.message;

public class GTTransmitMessage {
}
