package com.ixralix.llc.pgei.model;

import java.util.ArrayList;

public class Studentsuportcell {

    /**
     * The school's support contacts (grievance, accounts, exam and admission cells); static and
     * cleared before each load.
     */
    public static ArrayList<Studentsuportcell> supportCellList = new ArrayList<>();
    /**
     * title names the cell and picks its image; number is the mobile number handed to the
     * dialer.
     */
    public String title, name, number;

    /**
     * The number is not checked here; an empty or malformed one reaches the dialer as it is.
     */
    public Studentsuportcell(String title, String name, String number) {
        this.title = title;
        this.name = name;
        this.number = number;
    }
}
