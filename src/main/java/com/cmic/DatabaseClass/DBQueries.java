package com.cmic.DatabaseClass;

/* Class to store SQL Statements.*/
public class DBQueries {

      
      // Create User_info table SQL statement
      static String create_user_info = "CREATE TABLE IF NOT EXISTS TBL_USER_INFO(UserName text PRIMARY KEY, Password text);";
      
      // Create contacts table SQL statement  
      static String create_contact_info  = "CREATE TABLE IF NOT EXISTS TBL_CONTACTS"
        			+"("
        			+"ContactOraseq text PRIMARY KEY, "
                    +"ProjectOraseq text, "
        			+"ContactCode text, "
        			+"FirstName text, "
        			+"LastName text, "
        			+"CompanyCode text, "
        			+"PartnerCode text, "
        			+"PartnerTypeCode text, "
        			+"Email text, "
        			+"MobilePhone text, "
        			+"WorkPhone text, "
        			+"CreateDate text, "
        			+"LastUpdatedDate text, "
        			+"AddressLine1 text, "
        			+"AddressLine2 text, "
        			+"AddressLine3 text, "
        			+"RegionCode text, "
        			+"PostalCode text, "
        			+"Country text"
        			+");";
      
      // Create projects table SQL statement
      static String create_project_info  = "CREATE TABLE IF NOT EXISTS TBL_PROJECTS"
        			+"("
        			+"ProjectOraseq text PRIMARY KEY, "
                    +"ProjectCode text, "
        			+"ProjectName text,"
        			+"ProjectCreatedDate text, "
                	+"CompanyCode text,"
                	+"isProjectDownloaded Boolean"
        			+");";
      
      // Create partners table SQL statement
      static String create_partners_table = "CREATE TABLE IF NOT EXISTS TBL_PARTNERS"
    			+"("
    			+"PartnerOraseq text PRIMARY KEY ,"
                +"PartnerCode text ,"
			    +"PartnerTypeCode text, "
                +"PartnerName text,"
                +"ProjectOraseq text, "
                +"CreateDate text, "
                +"LastUpdatedDate text"
    			+");";

      // Create regions table SQL statement
      static String create_region_table  = "CREATE TABLE IF NOT EXISTS TBL_REGIONS"
    			+"("
    			+"RegionCode text, "
                +"RegionName text"
    			+");";  
}
