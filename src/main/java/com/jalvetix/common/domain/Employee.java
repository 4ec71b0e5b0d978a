/*
 * Holds an enterprise employee's profile on top of the inherited passenger fields: the owning
 * company, service flags, email, login details and a list of role names. Accessors read and write
 * both its own fields and the public fields it inherits from Passenger. Three checks derive
 * permissions from that state: canBookForCustomer and isHaveReviewOrder test the role list against
 * the role constants, and hasTrainService tests the train flag. The two role checks read roles
 * directly, so the list has to be set before either is called.
 */
package com.jalvetix.common.domain;

import java.util.List;

/**
 * 企业员工信息
 */
public class Employee extends Passenger {

	private String belongCompanyId;
	private String belongCompanyName;
	/**
	 * When true, isHaveReviewOrder returns false whatever the roles hold.
	 */
	private boolean belongCompanyIsAgent;
	private String belongCompanyCanCreateAgent;
	private String belongCompanySettlePeriod;
	private int insuranceMethod;
	private String status;
	// 是否需要审核
	private String needAssess;
	// 是否开通了火车票业务功能，1为开通
	private String openTrainService;
	private String email;
	private LoginInfo loginInfo;
	// 角色列表
	private List<String> roles;
	// 最低审核折扣
	public float lowestAssessDiscount;
	// 审核人姓名
	public String assessorName;
	
	/**
	 * Role names are matched by exact string equality against entries of roles; the checks below
	 * test only the assessor role and the two customer-manage roles.
	 */
	public static final String ROLE_ASSESSOR = "ROLE_ASSESSOR";
	public static final String ROLE_ALL_CUSTOMER_MANAGE = "ROLE_ALL_CUSTOMER_MANAGE";
	public static final String ROLE_MY_CUSTOMER_MANAGE = "ROLE_MY_CUSTOMER_MANAGE";
	public static final String ROLE_MY_COMPANY_MANAGE = "ROLE_MY_COMPANY_MANAGE";
	public static final String ROLE_SLAVE_COMPANY_MANAGE = "ROLE_SLAVE_COMPANY_MANAGE";
	public static final String ROLE_ORDER_MANAGE = "ROLE_ORDER_MANAGE";
	public static final String ROLE_EMPLOYEE_MANAGE = "ROLE_EMPLOYEE_MANAGE";
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 是否可以为客户购票
	 */
	public boolean canBookForCustomer() {
		// True when the employee holds either customer-manage role: roles
		// [ROLE_MY_CUSTOMER_MANAGE] gives true, while [ROLE_ORDER_MANAGE] gives false. A null
		// roles list makes contains throw a NullPointerException instead of returning false.
		return roles.contains(ROLE_ALL_CUSTOMER_MANAGE) || roles.contains(ROLE_MY_CUSTOMER_MANAGE);
	}
	
	public String getBelongCompanyCanCreateAgent() {
		return belongCompanyCanCreateAgent;
	}
	
	public String getBelongCompanyId() {
		return belongCompanyId;
	}
		
	public boolean getBelongCompanyIsAgent() {
		return belongCompanyIsAgent;
	}
	
	public String getBelongCompanyName() {
		return belongCompanyName;
	}
	
	public String getBelongCompanySettlePeriod() {
		return belongCompanySettlePeriod;
	}
	
	/**
	 * Reads the public field inherited from Passenger; the accessors for id, name, gender, mobile
	 * and both certificate fields all go straight to those inherited fields.
	 */
	public String getCertificateCode() {
		return this.certificateCode;
	}
	
	public String  getCertificateType() {
		return this.certificateType;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getGender() {
		return gender;
	}
	
	public String getId() {
		return id;
	}
	
	public int getInsuranceMethod() {
		return insuranceMethod;
	}
	
	public LoginInfo getLoginInfo() {
		return loginInfo;
	}
	
	public String getMobile() {
		return mobile;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * @return the needAssess
	 */
	public String getNeedAssess() {
		return needAssess;
	}

	/**
	 * @return 用于获取是否开通了火车票业务功能
	 */
	public String getOpenTrainService() {
		return openTrainService;
	}

	public List<String> getRoles() {
		return roles;
	}
	
	public String getStatus() {
		return status;
	}
	
	public boolean hasTrainService() {
		// Comparing from the literal keeps this null-safe: null, "0" or any value other than
		// exactly "1" gives false.
		return "1".equals(openTrainService);
	}
	
	/**
	 * 是否有审单人角色
	 * 代理不审单
	 */
	public boolean isHaveReviewOrder(){
		// Agent status is checked first and short-circuits, so for an agent company roles is not
		// read and the result is false. Otherwise the employee needs ROLE_ASSESSOR: isAgent false
		// with roles [ROLE_ASSESSOR] gives true.
		return !belongCompanyIsAgent && roles.contains(Employee.ROLE_ASSESSOR);
	}
	
	public void setBelongCompanyCanCreateAgent(String belongCompanyCanCreateAgent) {
		this.belongCompanyCanCreateAgent = belongCompanyCanCreateAgent;
	}
	
	public void setBelongCompanyId(String belongCompanyId) {
		this.belongCompanyId = belongCompanyId;
	}
	
	public void setBelongCompanyIsAgent(boolean belongCompanyIsAgent) {
		this.belongCompanyIsAgent = belongCompanyIsAgent;
	}
	
	public void setBelongCompanyName(String belongCompanyName) {
		this.belongCompanyName = belongCompanyName;
	}
	
	public void setBelongCompanySettlePeriod(String belongCompanySettlePeriod) {
		this.belongCompanySettlePeriod = belongCompanySettlePeriod;
	}
	
	public void setCertificateCode(String certificateCode) {
		this.certificateCode = certificateCode;
	}
	
	public void setCertificateType(String certificateType) {
		this.certificateType = certificateType;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setInsuranceMethod(int insuranceMethod) {
		this.insuranceMethod = insuranceMethod;
	}
	
	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}
	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setNeedAssess(String needAssess) {
		this.needAssess = needAssess;
	}
	
	public void setOpenTrainService(String openTrainService) {
		this.openTrainService = openTrainService;
	}
	
	/**
	 * Keeps the caller's list itself, so later changes the caller makes to it show up in the role
	 * checks.
	 */
	public void setRoles(List<String> roles) {
		this.roles = roles;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * Nested holder for the login details. Because it is private, outside code reaches it only
	 * through the loginInfo accessors. Its one field keeps a date-time as a plain string.
	 */
	private static class LoginInfo {
		private String curDateTime;
		
		public String getCurDateTime() {
			return curDateTime;
		}
		
		public void setCurDateTime(String curDateTime) {
			this.curDateTime = curDateTime;
		}
	}
	
}
