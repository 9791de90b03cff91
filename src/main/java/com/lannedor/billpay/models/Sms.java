/*
 * Holds one text message as strings: row id, message id, sender address, body, read state, date
 * and folder name, each with its own getter and setter.
 */
package com.lannedor.billpay.models;

public class Sms {
    private String _id;
    /**
     * Kept separate from _id; its accessors keep the underscore in their names, get_smsId and
     * set_smsId.
     */
    private String _smsId;
    private String _address;
    private String _msg;
    private String _readState;
    /**
     * The date and the read state are plain strings with no parsing, so whatever format the caller
     * supplies is stored unchanged.
     */
    private String _date;
    private String _folderName;

    public String getId(){
        return _id;
    }
    public String getAddress(){
        return _address;
    }
    public String getMsg(){
        return _msg;
    }
    public String getReadState(){
        return _readState;
    }
    public String getDate(){
        return _date;
    }
    public String getFolderName(){
        return _folderName;
    }
    public String get_smsId() {
        return _smsId;
    }

    public void setId(String id){
        _id = id;
    }
    public void setAddress(String address){
        _address = address;
    }
    public void setMsg(String msg){
        _msg = msg;
    }
    public void setReadState(String readState){
        _readState = readState;
    }
    public void setDate(String date){
        _date = date;
    }
    public void setFolderName(String folderName){
        _folderName = folderName;
    }
    public void set_smsId(String _smsId) {
        this._smsId = _smsId;
    }
}
