/*
 * Push channel that adds nothing, using the alias bookkeeping inherited from PushChannel.
 */
package com.torverex.push.vip.channel;

public class DefaultChannel extends PushChannel {
}
