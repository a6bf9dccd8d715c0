/*
 * Stand-in for the Tencent IM SDK (com.tencent TIM*): one part of a message. The stand-in has
 * text parts only (TIMTextElem).
 */
package com.tencent;

public abstract class TIMElem {
}
