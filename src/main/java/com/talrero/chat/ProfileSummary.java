package com.talrero.chat;

/**
 * 资料摘要（群资料页中只作类型使用）
 */
public interface ProfileSummary {
}
