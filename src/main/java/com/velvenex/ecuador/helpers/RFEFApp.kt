/*
 * Lists a fixed set of related apps as enum entries, each carrying an icon URL, an Android package
 * name, a display name, a short Spanish description and a screenshot image URL.
 */
package com.velvenex.ecuador.helpers

/**
 * Entries below pass their values by position, so reordering these constructor parameters would
 * silently swap URLs and names in every entry.
 */
enum class RFEFApp(val icon: String, val packageName: String, val appName: String, val appDescription: String, val screenshotImageUrl: String) {
    Actas("https://lh3.googleusercontent.com/asn06WCyy1vwezYTX3eKL1kEEApwEIji2tb5Tc5EbeuUc3gQOlkUXy4wVaZ0epk3mmM=s180-rw", "com.velvenex.rfefactas", "RFEF Actas", "Genera actas desde tu móvil", "https://image.freepik.com/foto-gratis/empresario-firmando-documento-oficina_29110-54.jpg"),
    Formacion("https://lh3.googleusercontent.com/4MWglVzuXW8XcOJXVa75sBUWwXLTG5m-L9i3GsDzzRzEhgXQ6EzGSyXUyn8s3SrrtEg=s180-rw", "com.velvenex.rfefformacion", "RFEF Formación", "Consulta tus cursos de entrenador", "https://image.freepik.com/foto-gratis/composicion-futbol-pizarra-blanca_23-2147827696.jpg"),
    /**
     * Its package name is outside the com.velvenex namespace that the other entries use.
     */
    FFCV("https://lh3.googleusercontent.com/L5AtooFBoA3XpKBqjtQzBYBfm_Z3k2_n3XmB9DWMJ6QvcoFP2999_JdrnhvrfhmmpA=s180-rw", "com.forja.ffcv", "FFCV", "Fútbol Valencia", "http://www.federation-one.example/wp/wp-content/uploads/2016/06/background.jpg"),
    FCyLF("https://lh3.googleusercontent.com/nNpjYh5TtxbOCKlvzvWLiQ9Ux_uKYDWPOxMui0c-M4FYEM2Pb6caDIhGodNSekRogg5m=s180-rw", "com.velvenex.fcylf", "FCyLF", "Fútbol Castilla y LEón", "http://studio.example/wp-content/uploads/05_app.jpg"),
    AsturFutbol("https://lh3.googleusercontent.com/BtDqgspGcR3HLW0EYk8PFNJQqkmvNmUsvPiTvcV8rAuopHXZpyzUY5vvskQZMw9v6A=s180-rw", "com.velvenex.asturfutbol", "AsturFútbol", "Fútbol Asturias", "http://www.federation-two.example/wp-content/uploads/2017/10/cover-xs.jpg"),
    FutNavarra("https://lh3.googleusercontent.com/fDwC86hTT-Ql8aKN2kLUcRpGOk8KlCJmNkJfhzRAPqPbDE-2z_7-EfMFNudqUZLQfXK5=s180-rw", "com.velvenex.futnavarra", "FutNavarra", "Fútbol Navarra", "http://federation-three.example/wp-content/uploads/2017/03/iphon2-580x380_c.jpg"),
    Delegados("https://lh3.googleusercontent.com/bKuBOgveGARB7b1NOsxCgTdLELk6-Bmy4MTgV3P6dpAEKGuyQ9Ke2kU8tpoiw5x_KhM=s180-rw", "com.velvenex.rfefdelegados", "RFEF Delegados", "Gestiona las alineaciones de tus partidos", "https://cdn1.federation-four.example/sites/default/files/corne-celeb-0603.jpg")
}
