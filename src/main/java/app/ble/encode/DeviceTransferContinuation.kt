package app.ble.encode
