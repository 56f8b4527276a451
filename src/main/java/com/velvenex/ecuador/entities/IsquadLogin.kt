package com.velvenex.ecuador.entities

/** The iSquad user who logged in. */
data class IsquadLogin(val nombre: String?, val apellidos: String?, val urlFoto: String?)
