/*
 * Response type for task creation; it declares no fields or methods.
 */
package com.cm.sjy.ui.datamigration.service;

public class CreateTransferTaskResp {

}
