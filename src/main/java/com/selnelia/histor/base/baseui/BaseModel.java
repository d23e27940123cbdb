/*
 * Declares no members, so implementing it adds no obligations.
 */
package com.selnelia.histor.base.baseui;

public interface BaseModel {

}
