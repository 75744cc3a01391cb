// Stand-in for the mail service on this machine: Parse Server's email adapter that records each mail instead of sending it.
const fs = require('fs');

module.exports = (file) => ({
    sendMail(mail) {
        fs.appendFileSync(file, JSON.stringify({ ...mail, sentAt: new Date().toISOString() }) + '\n');
        return Promise.resolve();
    },
    read() {
        return fs.existsSync(file) ? fs.readFileSync(file, 'utf8').split('\n').filter(Boolean).map((line) => JSON.parse(line)) : [];
    },
});
