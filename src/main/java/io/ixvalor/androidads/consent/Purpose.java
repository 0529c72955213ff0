/*
 * Lists ten consent purposes; each constant's ordinal is one less than the number in its trailing
 * comment, so reordering or inserting constants changes those ordinals.
 */
package io.ixvalor.androidads.consent;

public enum Purpose {
    STORE_ACCESS_INFORMATIONS_ON_DEVICE, //1
    BASIC_ADS, //2
    CREATE_A_PERSONALISED_ADS_PROFILE, //3
    SELECT_PERSONALISED_ADS, //4
    CREATE_A_PERSONALISED_CONTENT_PROFILE, //5
    SELECT_PERSONALISED_CONTENT, //6
    MEASURE_AD_PERFORMANCE, //7
    MEASURE_CONTENT_PERFORMANCE, //8
    APPLY_MARKET_RESEARCH_TO_GENERATE_AUDIENCE_INSIGHTS, //9
    DEVELOP_AND_IMPROVE_PRODUCTS;     //10
}
