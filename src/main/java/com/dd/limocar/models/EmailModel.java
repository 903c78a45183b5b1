package com.dd.limocar.models;

import com.dd.limocar.database.DAOBase;
import com.orm.util.NamingHelper;

/**
 * An email address remembered for the sign-in field, with the time it was saved.
 */
public class EmailModel extends DAOBase {
    public String email;
    public String date;

    public EmailModel() {
    }

    public EmailModel(String email, String date) {
        this.email = email;
        this.date = date;
    }

    @Override
    public String getTableName() {
        return NamingHelper.toSQLName(getClass());
    }
}
