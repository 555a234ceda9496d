/*
 * Callback that is handed the list of companies when a company-list task completes.
 */
package com.cmic.interfaces;

import com.cmic.ObjectClass.Company;

import java.util.ArrayList;

public  interface CompanyTaskInterface {
    void onCompanyListTaskComplete(ArrayList<Company> companyArrayList);
}
