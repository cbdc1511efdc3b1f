/*
 * Builds a cacheable request for one message conversation. The URL is fixed, and the conversation
 * is chosen by a query parameter.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConversationDetailModel implements APIModel {

  private int conversationId;

  public ConversationDetailModel(int conversationId) {
    this.conversationId = conversationId;
  }

  @Override
  public String getActionUrl() {

    return "messages/conversation.json";
  }

  @Override
  public List<NameValuePair> getQueryStringData() {

    List<NameValuePair> queryData = new ArrayList<>();

    // Conversation 15 sends conversation_id=15.
    queryData.add(new BasicNameValuePair("conversation_id", String.valueOf(this.conversationId)));

    return queryData;
  }

  @Override
  public List<NameValuePair> getPostData() {

    return null;
  }

  @Override
  public boolean isCachable() {
    return true;
  }
}
