package com.velvenex.ecuador.entities

/** A server answer that carries its payload under "data". */
data class DataResponse<T>(val status: String?, val error: String?, val data: T?)
