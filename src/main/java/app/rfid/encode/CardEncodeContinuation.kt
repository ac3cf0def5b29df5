package app.rfid.encode
