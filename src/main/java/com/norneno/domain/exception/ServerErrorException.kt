package com.norneno.domain.exception

/**
 * The server answered with an error; message is the text it sent for the user, if any.
 */
class ServerErrorException(val code: Int, message: String?) : Exception(message)
