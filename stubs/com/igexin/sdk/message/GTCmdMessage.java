// Stand-in for the Getui SDK: the result of an SDK command (onReceiveCommandResult); nothing sends one here.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
