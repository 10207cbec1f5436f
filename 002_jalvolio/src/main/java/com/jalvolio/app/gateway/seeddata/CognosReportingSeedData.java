package com.jalvolio.app.gateway.seeddata;

import com.jalvolio.exception.RMException;
import com.jalvolio.util.JDBCUtil;
import com.jalvolio.version.install.seeddata.SeedData;

/**
 * Class that provides additions or modifications to seed data for
 * ReportingAdministrator upgrades
 * 
 */
public class CognosReportingSeedData extends SeedData
{
    /**
     * Runs the three statements in the order written. No view refers to another, so the order
     * carries no dependency, but an exception from one statement stops the ones after it and
     * leaves the earlier views already replaced.
     */
    public void synchronize() throws RMException
    {
        // Builds one row per application_user whose uuid is not null; hr_info and
        // app_user_security_attributes are outer-joined, so a user missing there still appears,
        // with names as ' ' and flags as 0. IS_ACTIVE is 1 only for status 'Active'. TIME_ZONE
        // falls back to the newest TimeZonePreference in the user's ADF groups, dated by
        // creation_date or, when that is null, modification_date; LOCALE_ID uses the same lookup
        // with no fallback. Each report flag keeps a stored 1, otherwise checks membership in
        // 'Default.Root.Reporting Administrator': is_report_writer 0 plus membership gives 1, no
        // membership gives NULL, then 0.
        JDBCUtil.executeUpdate("CREATE OR REPLACE VIEW USER_SECURITY_ATTRIBUTES " + 
							"(AU_ID, " + 
							"USER_ID, " + 
							"ECM_USER_ID, " + 
							"USERNAME, " + 
							"PASSWORD, " + 
							"FIRST_NAME, " + 
							"MIDDLE_NAME, " + 
							"LAST_NAME, " + 
							"EMAIL_ADDRESS, " + 
							"USER_STATUS, " +
							"IS_ACTIVE, " + 
							"EMPLOYEE_TITLE, " + 
							"ORGANIZATION_ID, " + 
							"ORGANIZATION_NAME, " + 
							"TIME_ZONE, " + "LOCALE_ID, " + 
							"SUFFIX, " + 
							"IS_REPORT_ADMINISTRATOR, " + 
							"IS_REPORT_WRITER, " + 
							"IS_REPORT_USER, " + 
							"CAN_VIEW_CLAUSE_TEMPLATE, " + 
							"CAN_VIEW_CLAUSE_TMPLT_BODY, " + 
							"CAN_VIEW_APPROVAL_RULE_SET, " + 
							"CAN_VIEW_CONTRACT_TEMPLATE, " +
							"CAN_VIEW_INDIVIDUAL, " + 
							"CAN_VIEW_INTERNAL_ORG, " + 
							"CAN_VIEW_PRODUCT, " + 
							"CAN_VIEW_EXTERNAL_ORG) " + 
							" AS " + 
							"SELECT au.au_id AU_ID, " + 
						        "     au.uuid user_id, " + 
							"     ecm.ecm_user_id ecm_user_id, " + 
							"     au.username, " + 
							"     au.PASSWORD, " + 
							"     NVL(hri.first_name,' ') first_name, " + 
							"     NVL(hri.middle_name,' ') middle_name, " + 
							"     NVL(hri.last_name,' ') last_name, " + 
							"     hri.email_address, " + 
							"     au.user_status, " + 
							"     CASE au.user_status " + 
							"       WHEN 'Active' " + 
							"       THEN 1 " + 
							"       WHEN 'Suspended' " + 
							"       THEN 0 " + 
							"       ELSE 0 " + 
							"     END is_active, " + 
							"     hri.employee_title, " + 
							"     hierarchy_id organization_id, " + 
							"     (SELECT name " + 
							"     FROM hierarchy h " + 
							"     WHERE h.hierarchy_id = au.hierarchy_id " + 
							"     ) organization_name, " + 
							" "+ 
							"	   NVL( ECM.time_zone, " + 
							"     (  " + 
							"		   SELECT CAST(current_value  AS VARCHAR(4000)) " + 
							"         FROM adf_configured_property, " + 
							"            adf_group " + 
							"          WHERE component_type = 'preferences' " + 
							"          AND prop_name = 'TimeZonePreference' " + 
							"          AND adf_configured_property.group_id = adf_group.group_id " + 
							"          AND adf_group.au_id = au.au_id " + 
							"         AND NVL(adf_configured_property.creation_date, adf_configured_property.modification_date) = " + 
							"               (SELECT MAX(NVL(adf_configured_property.creation_date, adf_configured_property.modification_date)) " + 
							"               FROM adf_configured_property, adf_group  " + 
							"                WHERE component_type = 'preferences' " + 
							"                AND prop_name = 'TimeZonePreference' " + 
							"                AND adf_configured_property.group_id = adf_group.group_id " + 
							"                AND adf_group.au_id = au.au_id " + 
							"              )  " + 
							" 		) " + 
							"       ) TIME_ZONE, " + 
							"      (" + 
							"       SELECT CAST(current_value  AS VARCHAR(4000)) " + 
							"         FROM adf_configured_property, " + 
							"            adf_group " + 
							"          WHERE component_type = 'preferences' " + 
							"          AND prop_name = 'DefaultLanguagePreference' " + 
							"          AND adf_configured_property.group_id = adf_group.group_id " + 
							"          AND adf_group.au_id = au.au_id " + 
							"         AND NVL(adf_configured_property.creation_date, adf_configured_property.modification_date) = " + 
							"               (SELECT MAX(NVL(adf_configured_property.creation_date, adf_configured_property.modification_date)) " + 
							"               FROM adf_configured_property, adf_group  " + 
							"                WHERE component_type = 'preferences' " + 
							"                AND prop_name = 'DefaultLanguagePreference' " + 
							"                AND adf_configured_property.group_id = adf_group.group_id " + 
							"                AND adf_group.au_id = au.au_id " + 
							"              )  " + 
							"            ) LOCALE_ID, " + 
							"     ecm.suffix, " + 
							"     NVL(DECODE(ecm.is_report_administrator, 1, ecm.is_report_administrator, " + 
							"     (SELECT 1 " + 
							"     FROM application_user_group " + 
							"     WHERE group_ref ='Default.Root.Reporting Administrator' " + 
							"     AND AU_ID       = AU.au_ID " + 
							"     ) ) ,0 ) is_report_administrator, " + 
							"     NVL(DECODE(ecm.is_report_writer, 1, ecm.is_report_writer, " + 
							"     (SELECT 1 " + 
							"     FROM application_user_group " + 
							"     WHERE group_ref ='Default.Root.Reporting Administrator' " + 
							"     AND AU_ID       = AU.au_ID " + 
							"     ) ) ,0 ) is_report_writer, " + 
							"     NVL(DECODE(ecm.is_report_user, 1, ecm.is_report_user, " + 
							"     (SELECT 1 " + 
							"     FROM application_user_group " + 
							"     WHERE group_ref ='Default.Root.Reporting Administrator' " + 
							"     AND AU_ID       = AU.au_ID " + 
							"     ) ) ,0 ) is_report_user, " + 
							"     NVL(ecm.can_view_clause_template, 0) can_view_clause_template, " + 
							"     NVL(ecm.can_view_clause_tmplt_body, 0) can_view_clause_tmplt_body, " + 
							"     NVL(ecm.can_view_approval_rule_set, 0) can_view_approval_rule_set, " + 
							"     NVL(ecm.can_view_contract_template, 0) can_view_contract_template, " + 
							"     NVL(ecm.can_view_individual, 0) can_view_individual, " + 
							"     NVL(ecm.can_view_internal_org, 0) can_view_internal_org, " + 
							"     NVL(ecm.can_view_product, 0) can_view_product, " + 
							"     NVL(ecm.can_view_external_org, 0) can_view_external_org " + 
							"   FROM application_user au, " + 
							"     hr_info hri, " + 
							"     app_user_security_attributes ecm " + 
							"   WHERE hri.hr_id (+)  = au.hr_id " + 
							"   AND ecm.ssm_uuid (+) = au.uuid " + 
							" "+
							"  AND au.uuid IS NOT NULL");

							// Lists every APPLICATION_GROUP row with no filter, exposing AG_ID as
							// GROUP_ID alongside the group name. GROUP_ID here comes from
							// APPLICATION_GROUP, while SUITE_REPORTING_USER_GROUPS takes its
							// GROUP_ID from ADF_Group.
							JDBCUtil.executeUpdate("CREATE OR REPLACE  VIEW SUITE_REPORTING_GROUPS "  + 
							" AS " + 
							" SELECT AG.AG_ID GROUP_ID," + 
							"AG.GROUP_NAME GROUP_NAME from APPLICATION_GROUP AG");

							// Maps each user uuid to an ADF_Group ag_id by matching
							// application_user_group.group_ref to ADF_Group.ref. The inner joins
							// drop users with no membership, a user in two groups gives two rows,
							// and rows with a null ag_id or uuid are left out.
							JDBCUtil.executeUpdate("CREATE OR REPLACE VIEW SUITE_REPORTING_USER_GROUPS " + 
						 	"AS " +
						 	" SELECT au.uuid USER_ID, ag.ag_id GROUP_ID FROM ADF_Group ag, application_user au, application_user_group aug WHERE au.au_id = aug.au_id " +
						 	"AND aug.group_ref = ag.ref AND ag.ag_id IS NOT NULL AND au.uuid IS NOT NULL");
    }
}
