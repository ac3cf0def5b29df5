package app.renlerex

/** The Aura locks pair as the Halo locks do (the same channel roles and mutual authentication). */
typealias AuraHandshake = HaloHandshake
