/*
 * A class with no fields, used as the element type of the data list in ExpertResponse.
 */
package com.talmetec.teleyare.classes.expert.callLogs;

public class ExpertCallLogsModel {
}
