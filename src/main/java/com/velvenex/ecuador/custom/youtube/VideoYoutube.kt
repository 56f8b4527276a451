/*
 * Mutable holder for one video's id, thumbnail link, title and watch link; the no-argument
 * constructor leaves all four null.
 */
package com.velvenex.ecuador.custom.youtube

class VideoYoutube{

    var id: String? = null
    var urlImagen: String? = null
    var titulo: String? = null
    var url: String? = null

    constructor(id: String?, urlImagen: String?, titulo: String?, url: String?){
        this.id = id
        this.urlImagen = urlImagen
        this.titulo = titulo
        this.url = url
    }

    constructor()
}
