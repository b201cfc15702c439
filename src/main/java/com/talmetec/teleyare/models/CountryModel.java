package com.talmetec.teleyare.models;

/**
 * One entry of getCountriesList (data.contries): the country's name, its code and its dialling
 * code (cCode, as sent with the phone number).
 */
public class CountryModel {
    private String name;
    private String code;
    private String cCode;
}
