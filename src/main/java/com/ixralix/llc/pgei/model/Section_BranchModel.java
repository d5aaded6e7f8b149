package com.ixralix.llc.pgei.model;

public class Section_BranchModel {

    /**
     * One class for two kinds of spinner row: a branch (8-argument constructor) or a section
     * (6-argument constructor). Fields the chosen constructor does not set remain null.
     * docType is the text a "type" BranchAdapter shows; no constructor sets it.
     */
    public String branchID, clientID, branchname, branchcode, branchphone, branchemail, alternateno,
            branchaddress;
    public String section_id, name, nick_name, class_id, teacher_id;
    public String docType;

    /**
     * Branch row: the section fields stay null.
     */
    public Section_BranchModel(String branchID, String clientID, String branchname, String branchcode,
                               String branchphone, String branchemail, String alternateno, String branchaddress) {
        this.branchID = branchID;
        this.clientID = clientID;
        this.branchname = branchname;
        this.branchcode = branchcode;
        this.branchphone = branchphone;
        this.branchemail = branchemail;
        this.alternateno = alternateno;
        this.branchaddress = branchaddress;
    }

    /**
     * Section row: the branch fields stay null; clientID is the only field both kinds set.
     */
    public Section_BranchModel(String section_id, String clientID, String name, String nick_name,
                               String class_id, String teacher_id) {
        this.section_id = section_id;
        this.clientID = clientID;
        this.name = name;
        this.nick_name = nick_name;
        this.class_id = class_id;
        this.teacher_id = teacher_id;
    }
}
