/*
 * Groups the filter values for an order search: two owner identifiers, a creation-date range and a
 * keyword. Every field is a String left null until set, and nothing here checks the date format or
 * that the lower bound precedes the upper.
 */
package com.jalvetix.train.domain;

public class QueryCondition {

  private String belongAgentOrCompanyId;
  private String belongCompanyId;
  private String createDateFrom;
  private String createDateTo;
  private String keyword;

  public String getBelongAgentOrCompanyId() {
    return belongAgentOrCompanyId;
  }

  public String getBelongCompanyId() {
    return belongCompanyId;
  }

  public String getCreateDateFrom() {
    return createDateFrom;
  }

  public String getCreateDateTo() {
    return createDateTo;
  }

  public String getKeyword() {
    return keyword;
  }

  public void setBelongAgentOrCompanyId(String belongAgentOrCompanyId) {
    this.belongAgentOrCompanyId = belongAgentOrCompanyId;
  }

  public void setBelongCompanyId(String belongCompanyId) {
    this.belongCompanyId = belongCompanyId;
  }

  public void setCreateDateFrom(String createDateFrom) {
    this.createDateFrom = createDateFrom;
  }

  public void setCreateDateTo(String createDateTo) {
    this.createDateTo = createDateTo;
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

}
