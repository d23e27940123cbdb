/*
 * Has no fields, so whatever JSON the server returns for queryServer is read into an empty object.
 */
package com.selnelia.histor.network.retrofit2;

public class QueryServerBean {
}
